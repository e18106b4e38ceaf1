/*
 * Opens a PDF named by intent extras and lists its pages in a RecyclerView. onCreate reads the
 * title and URL. A remote URL is looked up in the local database by file key and opened from disk
 * when the stored file still exists; otherwise downloadDocument fetches it on an AsyncTask, stores
 * the path and opens it. A local path is opened directly. openDocument builds the PdfRenderer that
 * the page adapter and the page count label share, and onDestroy closes it.
 */
package com.alderen;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.helper.PrefManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows a PDF document page by page. A remote document is downloaded once and its local copy is
 * kept by its file key.
 */
public class PDFActivity extends AppCompatActivity implements View.OnClickListener
{
	public static final String KEY_DOCUMENT_URL = "KEY_DOCUMENT_URL";
	public static final String KEY_DOCUMENT_TITLE = "KEY_DOCUMENT_TITLE";
	public static final String KEY_DOCUMENT_NAME = "KEY_DOCUMENT_NAME";
	public static final String KEY_PAGE = "KEY_PAGE";
	public static final String FILE_KEY = "FILE_KEY";

	// Values of KEY_PAGE: the screen that opened the document
	public static final String SCHOOL_MATERIALS = "SCHOOL_MATERIALS";
	public static final String BIRTHDAY_RESERVATION = "BIRTHDAY_RESERVATION";
	public static final String PRIVATE_LESSON = "PRIVATE_LESSON";

	private TextView tvPageCount;
	private ProgressBar progressBar;
	private RecyclerView rvPages;
	/**
	 * Null until a document opens, and again when opening fails; the adapter is only attached
	 * while it is set.
	 */
	private PdfRenderer renderer;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_pdf );

		( (TextView) findViewById( R.id.tv_toolbar_title ) ).setText( getIntent().getStringExtra( KEY_DOCUMENT_TITLE ) );
		findViewById( R.id.tv_back ).setOnClickListener( this );
		tvPageCount = (TextView) findViewById( R.id.tv_page_count );
		progressBar = (ProgressBar) findViewById( R.id.progress_bar );
		rvPages = (RecyclerView) findViewById( R.id.rv_pdf_pages );
		rvPages.setLayoutManager( new LinearLayoutManager( this ) );

		String url = getIntent().getStringExtra( KEY_DOCUMENT_URL );
		// Any value starting with http, https included, counts as remote; everything else is taken
		// as a file path.
		if ( url.startsWith( "http" ) )
		{
			// Callers without a file key keep the copy under the URL
			String fileKey = getIntent().hasExtra( FILE_KEY ) ? getIntent().getStringExtra( FILE_KEY ) : url;
			// The returned map is keyed by the same key; a null path means no copy was stored.
			String localPath = AppController.getInstance().getDbAccess().getLocalPDFFILE( fileKey ).get( fileKey );
			// A stored path whose file is gone, for example after storage was cleared, leads to a
			// fresh download that stores a new path.
			if ( localPath != null && new File( localPath ).exists() )
			{
				openDocument( new File( localPath ) );
			}
			else
			{
				downloadDocument( url, fileKey );
			}
		}
		else
		{
			openDocument( new File( url ) );
		}
	}

	private void downloadDocument( final String url, final String fileKey )
	{
		new AsyncTask<Void, Void, File>()
		{
			@Override
			protected void onPreExecute()
			{
				progressBar.setVisibility( View.VISIBLE );
			}

			@Override
			protected File doInBackground( Void... voids )
			{
				Request request = new Request.Builder().url( url ).build();
				try
				{
					Response response = AppController.getInstance().getMyHttpClient().newCall( request ).execute();
					if ( !response.isSuccessful() )
					{
						// A non-success status gives null, which onPostExecute reports with a
						// toast.
						return null;
					}
					// createTempFile adds a unique part to the name, so each download gets a new
					// file in the app's files directory and earlier copies are not overwritten.
					File file = File.createTempFile( "document", ".pdf", getFilesDir() );
					FileOutputStream outputStream = new FileOutputStream( file );
					// bytes() reads the whole body into memory before writing it out.
					outputStream.write( response.body().bytes() );
					outputStream.close();
					return file;
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute( File file )
			{
				progressBar.setVisibility( View.GONE );
				if ( file == null )
				{
					Toast.makeText( PDFActivity.this, "Unable to download the document.", Toast.LENGTH_SHORT ).show();
					return;
				}
				// Runs on the main thread after the download; the stored path is what onCreate
				// finds next time.
				AppController.getInstance().getDbAccess().storePDFFile( fileKey, file.getPath() );
				openDocument( file );
			}
		}.execute();
	}

	private void openDocument( File file )
	{
		int pageCount;
		try
		{
			// The renderer owns the descriptor and closes it with itself
			renderer = new PdfRenderer( ParcelFileDescriptor.open( file, ParcelFileDescriptor.MODE_READ_ONLY ) );
			// The adapter is set only after the renderer opened; on failure it is left as it was.
			pageCount = renderer.getPageCount();
			rvPages.setAdapter( new PageAdapter() );
		}
		catch ( Exception | LinkageError e )
		{
			// An unreadable file, or a host without the framework's renderer: the pages are not
			// shown, the count is taken from the file's page objects.
			e.printStackTrace();
			renderer = null;
			pageCount = countPages( file );
		}
		// Example: a ten-page file shows "10 PAGE(S)"; when counting finds no match it shows 0.
		tvPageCount.setText( pageCount + " PAGE(S)" );
	}

	private int countPages( File file )
	{
		int count = 0;
		try
		{
			// Counts the "/Type /Page" markers of page objects; the lookahead skips "/Type /Pages"
			// tree nodes, because a letter follows "Page" there. Decoding as ISO-8859-1 maps each
			// byte to one char, so binary content cannot break the decoding.
			Matcher matcher = Pattern.compile( "/Type\\s*/Page(?![A-Za-z])" )
					.matcher( new String( Files.readAllBytes( file.toPath() ), StandardCharsets.ISO_8859_1 ) );
			while ( matcher.find() )
			{
				count++;
			}
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		// An unreadable file gives 0.
		return count;
	}

	/**
	 * One image per page, drawn at the screen's width when the page is shown.
	 */
	private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
		{
			ImageView imageView = new ImageView( parent.getContext() );
			imageView.setLayoutParams( new RecyclerView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
			imageView.setAdjustViewBounds( true );
			return new RecyclerView.ViewHolder( imageView ) {};
		}

		@Override
		public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
		{
			// PdfRenderer allows one open page at a time, so the page is closed before this method
			// returns.
			PdfRenderer.Page page = renderer.openPage( position );
			int width = getResources().getDisplayMetrics().widthPixels;
			// The height keeps the page's aspect ratio at screen width: a 612 x 792 page on a
			// 1080-pixel screen gives 1080 * 792 / 612 = 1397 after integer division; multiplying
			// first keeps the precision.
			Bitmap bitmap = Bitmap.createBitmap( width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888 );
			// A new bitmap is transparent; white fills whatever the page leaves undrawn.
			bitmap.eraseColor( Color.WHITE );
			page.render( bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY );
			page.close();
			( (ImageView) holder.itemView ).setImageBitmap( bitmap );
		}

		@Override
		public int getItemCount()
		{
			// Only called while renderer is set, since the adapter is attached only after it
			// opened.
			return renderer.getPageCount();
		}
	}

	@Override
	public void onClick( View v )
	{
		if ( v.getId() == R.id.tv_back )
		{
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Cleared whether back comes from the toolbar link or the system button, since onClick
		// routes through here.
		PrefManager.getInstance( this ).save( "IS_ON_APP_SUB_SCREEN", false );
		super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if ( renderer != null )
		{
			// Closing the renderer also closes the file descriptor it was given.
			renderer.close();
		}
	}

}
